package pl.garrevo.sajer.model;

public class LoadOptions {

	private int sectionLabelResId;
	private int labelResId;
	private int iconResId;
	private boolean visible;
	private boolean started;
	private boolean flagged;
	private boolean hidden;
	private boolean expanded;
	private boolean selected;

	public LoadOptions(final int labelResId, final int iconResId) {

		this(labelResId, iconResId, false);
	}

	public LoadOptions(final int labelResId, final int iconResId, boolean expanded,
			boolean selected, boolean hidden) {

		this(labelResId, iconResId, expanded, selected);
		this.hidden = hidden;
	}

	public LoadOptions(final int labelResId, final int iconResId,
			final boolean expanded, final boolean selected) {

		this(labelResId, iconResId, expanded);
		this.selected = selected;
	}

	public LoadOptions(final int labelResId, final int iconResId, boolean expanded) {

		this.labelResId = labelResId;
		this.iconResId = iconResId;
		this.sectionLabelResId = -1;
		this.visible = false;
		this.started = false;
		this.flagged = false;
		this.hidden = false;
		this.expanded = expanded;
	}

	public LoadOptions withSectionLabel(final int sectionLabelResId) {

		this.sectionLabelResId = sectionLabelResId;
		return this;
	}

	/**
	 * Draws a divider above the item.
	 */
	public void enableDivider() {

		this.visible = true;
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

	public boolean isVisible() {

		return visible;
	}

	public boolean isStarted() {

		return started;
	}

	public boolean isSelected() {

		return selected;
	}

	public boolean isHidden() {

		return hidden;
	}

	public boolean isExpanded() {

		return expanded;
	}

	public boolean isFlagged() {

		return flagged;
	}

	public void setFlagged(boolean flagged) {

		this.flagged = flagged;
	}

}
