/*
 * Carries one work order's values as strings to DatabaseHandler, which reads the package-private
 * fields directly and passes them by position into so_wo_active or so_wo_active_response. The
 * constructor that built an instance decides which add method it fits. The first constructor
 * leaves module code, crew comments and user code null. The second leaves the order details, such
 * as task, priority, location and dates, null.
 */
package com.quaremex.v1306.db;

/**
 * One service or work order row: of so_wo_active (20-argument constructor) or of
 * so_wo_active_response (8-argument constructor). Fields a constructor does not take stay null.
 */
public class SoWoActiveMaster {

    /**
     * Package-private with no getters, so only classes in this package read them; member_id
     * together with so_wo_id is the pair that DatabaseHandler updates and deletes by.
     */
    String _member_id;
    String _so_wo_id;
    String _so_wo_rec_id;
    String _so_wo_type;
    String _so_wo_status_code;
    String _rec_status;
    String _task_id;
    String _task_desc;
    String _asset_premise_code;
    String _asset_premise_desc;
    String _priority_level;
    String _priority_desc;
    String _service_type_code;
    String _problem;
    String _comments;
    String _crew_name;
    String _latitude;
    String _longitude;
    String _request_date;
    String _due_date;
    String _module_code;
    String _crew_comments;
    String _user_code;

    // constructor for so_wo_active
    public SoWoActiveMaster(String member_id, String so_wo_id, String so_wo_rec_id, String so_wo_type, String so_wo_status_code,
                            String rec_status, String task_id, String task_desc, String asset_premise_code, String asset_premise_desc,
                            String priority_level, String priority_desc, String service_type_code, String problem, String comments,
                            String crew_name, String latitude, String longitude, String request_date, String due_date){
        // Every argument is a String, so the compiler cannot catch two swapped values; the order
        // must follow the parameter list, which matches the so_wo_active column order.
        this._member_id = member_id;
        this._so_wo_id = so_wo_id;
        this._so_wo_rec_id = so_wo_rec_id;
        this._so_wo_type = so_wo_type;
        this._so_wo_status_code = so_wo_status_code;
        this._rec_status = rec_status;
        this._task_id = task_id;
        this._task_desc = task_desc;
        this._asset_premise_code = asset_premise_code;
        this._asset_premise_desc = asset_premise_desc;
        this._priority_level = priority_level;
        this._priority_desc = priority_desc;
        this._service_type_code = service_type_code;
        this._problem = problem;
        this._comments = comments;
        this._crew_name = crew_name;
        this._latitude = latitude;
        this._longitude = longitude;
        this._request_date = request_date;
        this._due_date = due_date;
    }

    // constructor for so_wo_active_response
    public SoWoActiveMaster(String member_id, String so_wo_id, String so_wo_rec_id, String module_code, String rec_status,
                            String so_wo_status_code, String crew_comments, String user_code){
        // Here rec status comes before status code, the reverse of the first constructor, to match
        // the so_wo_active_response columns.
        this._member_id = member_id;
        this._so_wo_id = so_wo_id;
        this._so_wo_rec_id = so_wo_rec_id;
        this._module_code = module_code;
        this._rec_status = rec_status;
        this._so_wo_status_code = so_wo_status_code;
        this._crew_comments = crew_comments;
        this._user_code = user_code;
    }
}
