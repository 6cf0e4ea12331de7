package de.elvevio.android.trigalaxy1.surface;

import static org.junit.Assert.assertTrue;

import android.view.View;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TestApp;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.screen.CockpitScreen;
import de.elvevio.android.trigalaxy1.view.FillingProgressBar;
import de.elvevio.android.trigalaxy1.webservice.NavigationCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.TalentCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;

import device.Device;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

	@Before
	public void freshProcess() {
		NavigationSystem.setStar(null);
	}

	private static void toCockpit(TestApp app) {
		UserCharacterHolder.reset();
		InventoryHolder.reset();
		QuestsHolder.reset();
		TalentsHolder.reset();
		app.menuKey();
		app.click(R.id.enterShipButton);
		app.pass(1500);
		assertTrue(String.valueOf(app.screen()), app.screen() instanceof CockpitScreen);
	}

	private static List<Item> items() throws Exception {
		return new UserCharacterCsvWebservice().findItemsOfUser(TestApp.token());
	}

	static long t0;
	static void lap(String what) {
		System.out.println(what + " +" + (System.currentTimeMillis() - t0) + " toast=" + TestApp.toast());
		t0 = System.currentTimeMillis();
	}

	@Test
	public void probe() throws Exception {
		TestApp app = TestApp.launchAsNewPilot();
		app.pass(6000);
		String tok = TestApp.token();
		new UserCharacterCsvWebservice().startStoryQuest(tok);
		for (Quest q : new QuestCsvWebservice().findQuestsForUser(tok)) {
			System.out.println("quest " + q.getId() + " " + q.getType() + " end " + new QuestCsvWebservice().endQuest(tok, q.getId()));
		}
		System.out.println("buy " + new ShopCsvWebservice().buyItem(tok, 0, 11, "MINING-EQUIPMENT", 1, 3000));
		System.out.println("talent " + new TalentCsvWebservice().buyTalent(tok, "MECHANICS") + new TalentCsvWebservice().buyTalent(tok, "MECHANICS"));
		System.out.println("travel " + new NavigationCsvWebservice().travel(tok, 1, 14, -1));
		t0 = System.currentTimeMillis();
		toCockpit(app);
		lap("cockpit");
		app.click(R.id.disembark);
		lap("disembark click");
		app.pass(1500);
		lap("screen " + app.screen());
		FillingProgressBar bar = (FillingProgressBar) app.view(R.id.charge);
		System.out.println("charge " + bar.getValue() + "/" + bar.getMax() + " vis " + bar.getVisibility() + " footer " + app.view(R.id.footer_r).getVisibility());
		app.click(R.id.mining_equipment);
		lap("mine click");
		app.pass(4000);
		lap("mine pass");
		System.out.println("charge " + bar.getValue() + "/" + bar.getMax() + " dialog " + Device.topDialog());
		for (Item i : items()) System.out.println("item " + i.getType() + " x" + i.getAmount() + " c" + i.getCharge());
		app.click(R.id.rechargeButton);
		lap("recharge click");
		app.pass(1000);
		lap("recharge pass");
		System.out.println("charge " + bar.getValue() + "/" + bar.getMax() + " progress " + app.view(R.id.progress).getVisibility());
		for (Item i : items()) System.out.println("item " + i.getType() + " x" + i.getAmount() + " c" + i.getCharge());
		app.click(R.id.backtoship);
		app.pass(1500);
		lap("back " + app.screen());
	}
}
