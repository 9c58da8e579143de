package com.quaremex.v1306.utilities;

/**
 * A checkable row with a code, a display name and a value.
 */
public class ROWValues {
	String code;
	String name;
	String value;
	boolean selected = false;

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
