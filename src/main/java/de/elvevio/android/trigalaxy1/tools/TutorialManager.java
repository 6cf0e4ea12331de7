package de.elvevio.android.trigalaxy1.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConverterRegistry;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.io.xml.Dom4JDriver;
import com.thoughtworks.xstream.mapper.AnnotationMapper;
import com.thoughtworks.xstream.mapper.Mapper;

import de.elvevio.android.tools.ConfigReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * reads the tutorial steps from config-tutorial.xml and keeps the progress in
 * the shared preferences
 */
public class TutorialManager extends ConfigReader {
	/**
	 * Key of the integer counter inside the tutorial preferences file.
	 */
	private static final String SETTINGS_KEY_PROGRESS = "PROGRESS";
	private static final String SETTINGS_TUTORIAL_PREFIX = "TUTORIAL_";
	protected List<TutorialDescriptor> tutorial;
	private int progress = 0;
	private Context mContext;
	private static final String LOG_TAG = "TutorialManager";
	/**
	 * Created lazily, and keeps the Context from the first getInstance call.
	 */
	private static TutorialManager instance;

	public TutorialManager(Context context) {
		this.mContext = context;
		// Progress starts at 0 when nothing has been saved yet.
		SharedPreferences settings = context.getSharedPreferences(constructSettingsName(), 0);
		this.progress = settings.getInt(SETTINGS_KEY_PROGRESS, 0);
		Log.d(LOG_TAG, "read progress from settings for " + constructSettingsName() + ": " + Integer.toString(progress));

		try {
			// An IOException while opening the asset is rethrown as IllegalStateException, so
			// construction fails.
			init(context.getAssets().open("config-tutorial.xml"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static TutorialManager getInstance(Context context) {
		if (instance == null) {
			// Later calls get this same instance, and the Context they pass is ignored.
			instance = new TutorialManager(context);
		}
		return instance;
	}

	private String constructSettingsName() {
		// The file name is "TUTORIAL_" followed by the package of the context's class, for example
		// "TUTORIAL_" plus the app package.
		return SETTINGS_TUTORIAL_PREFIX + mContext.getClass().getPackage().getName();
	}

	private TutorialDescriptor getNextTutorialDescriptor() {
		for (Iterator<TutorialDescriptor> iterator = tutorial.iterator(); iterator.hasNext();) {
			TutorialDescriptor td = iterator.next();
			// The first descriptor whose progress equals the counter is chosen. If none matches,
			// the tutorial is treated as finished.
			if (td.getProgress() == progress)
				return td;
		}
		return null;
	}

	/**
	 * get the string resource id of the next tutorial for this particular
	 * filter. If the next tutorial has another filter, or if there are no more
	 * tutorials, return 0
	 */
	public int getNextTutorialResourceIdFor(String filter) {
		Log.d(LOG_TAG, "getting next tutorial for " + filter + ", progress=" + Integer.toString(progress));
		TutorialDescriptor td = getNextTutorialDescriptor();
		if (td != null) {
			// The caller's filter must not be null; a descriptor whose filter is null never
			// matches.
			if (filter.equals(td.getFilter())) {
				// Looks the resource name up at runtime and returns 0 when no string with that
				// name exists.
				int res = mContext.getResources().getIdentifier(td.getContentResourceId(), "string", mContext.getPackageName());
				if (res == 0)
					Log.d(LOG_TAG, "not found: " + td.getContentResourceId() + " for " + mContext.getPackageName());
				return res;
			}
		} else {
			// finished tutorials
			return 0;
		}
		// A step meant for another filter also yields 0, and the counter does not move.
		return 0;

	}

	public void doTutorialProgress() {
		// The counter is never checked against the list, so it can pass the last step; after that,
		// getNextTutorialDescriptor finds nothing and callers get 0.
		progress++;
		SharedPreferences settings = mContext.getSharedPreferences(constructSettingsName(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTINGS_KEY_PROGRESS, progress);
		// commit writes synchronously, so the new progress is stored before the method returns.
		editor.commit();
		Log.d(LOG_TAG, "saved progress for " + constructSettingsName() + ": " + Integer.toString(progress));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initConfigListAndMap(XStream xs, InputStream is) {
		tutorial = (List<TutorialDescriptor>) xs.fromXML(is);
	}

	/**
	 * An annotation-aware XStream with no classes or aliases registered yet; initXStream adds the
	 * tutorial mapping on top.
	 */
	protected XStream initXStreamSave() {
		Dom4JDriver driver = new Dom4JDriver();
		XStream xs = new XStream(driver);
		JVM jvm = new JVM();
		Mapper mapper = new AnnotationMapper(xs.getMapper(), (ConverterRegistry) xs.getConverterLookup(), xs.getClassLoader(), xs.getReflectionProvider(), jvm);
		XStream configXs = new XStream(xs.getReflectionProvider(), driver, xs.getClassLoader(), mapper);
		return configXs;
	}

	@Override
	protected XStream initXStream() {
		XStream configXs = initXStreamSave();

		configXs.processAnnotations(TutorialDescriptor.class);
		configXs.toXML(new TutorialDescriptor());

		// The root element "tutorial" is read as a List and created as an ArrayList.
		configXs.alias("tutorial", List.class, ArrayList.class);
		return configXs;
	}
}
