/*
 * Holds the text fields of one map marker. The constructor takes all nine strings in a fixed
 * order, they are set only there, and each getter returns one of them unchanged, nulls included.
 */
package com.quaremex.v1306.map;

/**
 * The extra content kept for one map marker, looked up by the marker's id.
 */
public class hwmMarkerContentHelper {

	private String moduleCode;
	private String address;
	private String code;
	private String taskDesc;
	private String crew;
	private String recStatus;
	private String status;
	private String serviceTypeCode;
	private String jobReportNo;

	/**
	 * The arguments are positional and all strings, so swapping two of them, for example recStatus
	 * and status, still compiles but mislabels the marker.
	 */
	public hwmMarkerContentHelper(String moduleCode, String address, String code, String taskDesc, String crew,
			String recStatus, String status, String serviceTypeCode, String jobReportNo) {
		this.moduleCode = moduleCode;
		this.address = address;
		this.code = code;
		this.taskDesc = taskDesc;
		this.crew = crew;
		this.recStatus = recStatus;
		this.status = status;
		this.serviceTypeCode = serviceTypeCode;
		this.jobReportNo = jobReportNo;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public String getAddress() {
		return address;
	}

	public String getCode() {
		return code;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public String getCrew() {
		return crew;
	}

	public String getRecStatus() {
		return recStatus;
	}

	public String getStatus() {
		return status;
	}

	public String getServiceTypeCode() {
		return serviceTypeCode;
	}

	public String getJobReportNo() {
		return jobReportNo;
	}
}
