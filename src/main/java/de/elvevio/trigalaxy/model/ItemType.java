/*
 * Models one item type as XStream maps it from an itemtype element. key and basetype come from
 * attributes, and the other fields come from child elements with the same names by default. It
 * holds the same data ItemTypeConfig reads through XPath: compatible containers, talent
 * preconditions, a transformation with its own preconditions, and blueprint required items. It
 * also holds prices, capacity, charge, consumption and similar numbers, all exposed through plain
 * getters and setters with no checks.
 */
package de.elvevio.trigalaxy.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("itemtype")
public class ItemType {

	/**
	 * The key attribute that ItemTypeConfig's queries select on.
	 */
	@XStreamAsAttribute
	private String key;
	/**
	 * The attribute that findBaseTypeForItemTypeKey returns.
	 */
	@XStreamAsAttribute
	private String basetype;

	/**
	 * The entries that findCompatibleContainersForItemType reads from
	 * compatibleContainers/container.
	 */
	@XStreamAlias("compatibleContainers")
	private List<String> compatibleContainers;

	/**
	 * The int fields stay 0 when nothing sets them, and the boolean fields stay false.
	 */
	private int durability;

	private int buyValueCredits;
	private int buyValuePremium;
	private int sellValue;
	private int occupiedCapacity;
	private boolean stackable;
	/**
	 * In the XML that ItemTypeConfig reads, these entries carry talent and level attributes.
	 */
	@XStreamAlias("talentPreconditions")
	private List<TalentPrecondition> talentPreconditions;
	/**
	 * Holds a separate precondition list, which ItemTypeConfig reads under the transformation
	 * path.
	 */
	private Transformation transformation;
	private int minReputation;
	/**
	 * Kept beside minReputation, and this class never relates the two.
	 */
	private String minReputationFaction;

	private String defaultDrive;
	private String maxDrive;
	private String defaultContainer;
	private int maxContainerAmount;
	private int capacity;
	/**
	 * The explicit 0 is the same as an int's default.
	 */
	private int defaultcharge = 0;
	private String activationRequires;

	private int range;
	private int inspiration;

	private int consumption;
	private String replaces;
	private int nutri;
	private int purity;

	private int ttl;

	/**
	 * The entries whose key and amount attributes findRequiredItemsForBlueprintActivation reads.
	 */
	@XStreamAlias("blueprintRequiredItems")
	private List<RequiredItem> blueprintRequiredItems;

	private boolean usable;
	private boolean rechargeable;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBasetype() {
		return basetype;
	}

	public void setBasetype(String basetype) {
		this.basetype = basetype;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up here. It is null if
	 * nothing set it.
	 */
	public List<String> getCompatibleContainers() {
		return compatibleContainers;
	}

	public void setCompatibleContainers(List<String> compatibleContainers) {
		this.compatibleContainers = compatibleContainers;
	}

	public int getDurability() {
		return durability;
	}

	public void setDurability(int durability) {
		this.durability = durability;
	}

	public int getBuyValueCredits() {
		return buyValueCredits;
	}

	public void setBuyValueCredits(int buyValueCredits) {
		this.buyValueCredits = buyValueCredits;
	}

	public int getBuyValuePremium() {
		return buyValuePremium;
	}

	public void setBuyValuePremium(int buyValuePremium) {
		this.buyValuePremium = buyValuePremium;
	}

	public int getSellValue() {
		return sellValue;
	}

	public void setSellValue(int sellValue) {
		this.sellValue = sellValue;
	}

	public int getOccupiedCapacity() {
		return occupiedCapacity;
	}

	public void setOccupiedCapacity(int occupiedCapacity) {
		this.occupiedCapacity = occupiedCapacity;
	}

	public boolean isStackable() {
		return stackable;
	}

	public void setStackable(boolean stackable) {
		this.stackable = stackable;
	}

	/**
	 * Returns the stored list itself, not a copy. It is null when no preconditions were set.
	 */
	public List<TalentPrecondition> getTalentPreconditions() {
		return talentPreconditions;
	}

	public void setTalentPreconditions(List<TalentPrecondition> talentPreconditions) {
		this.talentPreconditions = talentPreconditions;
	}

	public Transformation getTransformation() {
		return transformation;
	}

	public void setTransformation(Transformation transformation) {
		this.transformation = transformation;
	}

	public int getMinReputation() {
		return minReputation;
	}

	public void setMinReputation(int minReputation) {
		this.minReputation = minReputation;
	}

	public String getDefaultDrive() {
		return defaultDrive;
	}

	public void setDefaultDrive(String defaultDrive) {
		this.defaultDrive = defaultDrive;
	}

	public String getMaxDrive() {
		return maxDrive;
	}

	public void setMaxDrive(String maxDrive) {
		this.maxDrive = maxDrive;
	}

	public String getDefaultContainer() {
		return defaultContainer;
	}

	public void setDefaultContainer(String defaultContainer) {
		this.defaultContainer = defaultContainer;
	}

	public int getMaxContainerAmount() {
		return maxContainerAmount;
	}

	public void setMaxContainerAmount(int maxContainerAmount) {
		this.maxContainerAmount = maxContainerAmount;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getNutri() {
		return nutri;
	}

	public void setNutri(int nutri) {
		this.nutri = nutri;
	}

	public int getPurity() {
		return purity;
	}

	public void setPurity(int purity) {
		this.purity = purity;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public int getConsumption() {
		return consumption;
	}

	public void setConsumption(int consumption) {
		this.consumption = consumption;
	}

	public String getReplaces() {
		return replaces;
	}

	public void setReplaces(String replaces) {
		this.replaces = replaces;
	}

	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public void setInspiration(int inspiration) {
		this.inspiration = inspiration;
	}

	public int getInspiration() {
		return inspiration;
	}

	public String getMinReputationFaction() {
		return minReputationFaction;
	}

	public void setMinReputationFaction(String minReputationFaction) {
		this.minReputationFaction = minReputationFaction;
	}

	/**
	 * Returns the stored list directly, and it may be null.
	 */
	public List<RequiredItem> getBlueprintRequiredItems() {
		return blueprintRequiredItems;
	}

	public void setBlueprintRequiredItems(List<RequiredItem> blueprintRequiredItems) {
		this.blueprintRequiredItems = blueprintRequiredItems;
	}

	public void setRechargeable(boolean rechargeable) {
		this.rechargeable = rechargeable;
	}

	public boolean isRechargeable() {
		return rechargeable;
	}

	public int getDefaultcharge() {
		return defaultcharge;
	}

	public void setDefaultcharge(int defaultcharge) {
		this.defaultcharge = defaultcharge;
	}

	public String getActivationRequires() {
		return activationRequires;
	}

	public void setActivationRequires(String activationRequires) {
		this.activationRequires = activationRequires;
	}

}
