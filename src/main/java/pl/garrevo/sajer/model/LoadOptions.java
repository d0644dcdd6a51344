/*
 * Display options for one list item: label and icon resources, an optional section label, and
 * flags for divider, started, highlighted, dimmed, online-only and first. Constructors chain down
 * to the three-argument one, which sets every default; the chained ones then overwrite first and
 * dimmed.
 */
package pl.garrevo.sajer.model;

public class LoadOptions {

	private int sectionLabelResId;
	private int labelResId;
	private int iconResId;
	private boolean divider;
	private boolean started;
	private boolean highlighted;
	private boolean dimmed;
	private boolean onlineOnly;
	private boolean first;

	public LoadOptions(final int labelResId, final int iconResId) {

		// The two-argument form is never online-only.
		this(labelResId, iconResId, false);
	}

	public LoadOptions(final int labelResId, final int iconResId, boolean onlineOnly,
			boolean first, boolean dimmed) {

		// The chained constructor resets dimmed to false, so dimmed must be assigned only after it
		// returns.
		this(labelResId, iconResId, onlineOnly, first);
		this.dimmed = dimmed;
	}

	public LoadOptions(final int labelResId, final int iconResId,
			final boolean onlineOnly, final boolean first) {

		this(labelResId, iconResId, onlineOnly);
		this.first = first;
	}

	public LoadOptions(final int labelResId, final int iconResId, boolean onlineOnly) {

		this.labelResId = labelResId;
		this.iconResId = iconResId;
		// -1 means no section label, which is what hasSectionLabel checks.
		this.sectionLabelResId = -1;
		this.divider = false;
		this.started = false;
		this.highlighted = false;
		this.dimmed = false;
		this.onlineOnly = onlineOnly;
	}

	/**
	 * Returns this so it can be chained after a constructor, as markStarted can; enableDivider
	 * returns nothing and cannot be chained.
	 */
	public LoadOptions withSectionLabel(final int sectionLabelResId) {

		this.sectionLabelResId = sectionLabelResId;
		return this;
	}

	/**
	 * Draws a divider above the item.
	 */
	public void enableDivider() {

		this.divider = true;
	}

	public LoadOptions markStarted() {

		this.started = true;
		return this;
	}

	public int getIconResId() {

		return iconResId;
	}

	public int getLabelResId() {

		return labelResId;
	}

	public int getSectionLabelResId() {

		return sectionLabelResId;
	}

	public boolean hasSectionLabel() {

		return sectionLabelResId != -1;
	}

	public boolean hasDivider() {

		return divider;
	}

	public boolean isStarted() {

		return started;
	}

	public boolean isFirst() {

		return first;
	}

	public boolean isDimmed() {

		return dimmed;
	}

	public boolean isOnlineOnly() {

		return onlineOnly;
	}

	public boolean isHighlighted() {

		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {

		this.highlighted = highlighted;
	}

}
