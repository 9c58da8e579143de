package com.quaremex.v1306.v11.workorder;

/**
 * A job type or task row of the pick lists. The type is "JOBTYPE" or "TASK"; the three-argument
 * constructor leaves it null.
 */
public class ListTaskItemGeneral {

	private String code;
	private String descriptionDescription;
	private String type;

	public ListTaskItemGeneral(String code, String description, String descriptionDescription, String type) {
		this.code = code;
		this.descriptionDescription = descriptionDescription;
		this.type = type;
	}

	public ListTaskItemGeneral(String code, String description, String descriptionDescription) {
		this.code = code;
		this.descriptionDescription = descriptionDescription;
	}

	public String getCode() {
		return code;
	}

	public String getDescriptionDescription() {
		return descriptionDescription;
	}

	public String getType() {
		return type;
	}
}
