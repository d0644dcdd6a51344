package pl.garrevo.sajer.model;

public class LoadOptions {

	private int position;
	private int offset;
	private int limit;
	private boolean visible;
	private boolean started;
	private boolean flagged;
	private boolean hidden;
	private boolean expanded;
	private boolean selected;

	public LoadOptions(final int offset, final int limit) {

		this(offset, limit, false);
	}

	public LoadOptions(final int offset, final int limit, boolean expanded,
			boolean selected, boolean hidden) {

		this(offset, limit, expanded, selected);
		this.hidden = hidden;
	}

	public LoadOptions(final int offset, final int limit,
			final boolean expanded, final boolean selected) {

		this(offset, limit, expanded);
		this.selected = selected;
	}

	public LoadOptions(final int offset, final int limit, boolean expanded) {

		this.offset = offset;
		this.limit = limit;
		this.position = -1;
		this.visible = false;
		this.started = false;
		this.flagged = false;
		this.hidden = false;
		this.expanded = expanded;
	}

	public LoadOptions withPosition(final int position) {

		this.position = position;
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

	public int getLimit() {

		return limit;
	}

	public int getOffset() {

		return offset;
	}

	public int getPosition() {

		return position;
	}

	public boolean hasPosition() {

		return position != -1;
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
