/*
 * Holds one inspection result as seven string fields, set together through the full constructor or
 * one at a time through setters, with each getter returning the stored value unchanged.
 */
package com.quaremex.v1306.db;

public class InspectionResultsMaster {

    String _member_id;
    String _user_code;
    String _survey_inspection_id;
    String _asset_id;
    String _wo_rec_id;
    String _task_id;
    /**
     * Kept as one string exactly as given; this class neither splits nor parses it.
     */
    String _answer_id_array;

    // Empty constructor
    public InspectionResultsMaster(){
    }

    // constructor
    public InspectionResultsMaster(String member_id, String user_code, String survey_inspection_id, String asset_id, String wo_rec_id,
                            String task_id, String answer_id_array){
        // No argument is checked, so null or empty values are stored as passed.
        this._member_id = member_id;
        this._user_code = user_code;
        this._survey_inspection_id = survey_inspection_id;
        this._asset_id = asset_id;
        this._wo_rec_id = wo_rec_id;
        this._task_id = task_id;
        this._answer_id_array = answer_id_array;
    }


    /**
     * No accessor changes a value between set and get.
     */
    public String get_member_id(){
        return this._member_id;
    }

    public void set_member_id(String mem_id){
        this._member_id = mem_id;
    }

    public String get_user_code(){
        return this._user_code;
    }

    public void set_user_code(String usrCode){
        this._user_code = usrCode;
    }

    public String get_survey_inspection_id(){
        return this._survey_inspection_id;
    }

    public void set_survey_inspection_id(String surInspID){
        this._survey_inspection_id = surInspID;
    }

    public String get_asset_id(){
        return this._asset_id;
    }

    public void set_asset_id(String assetID){
        this._asset_id = assetID;
    }

    public String get_wo_rec_id(){

        return this._wo_rec_id;
    }

    public void set_wo_rec_id(String woRecID){

        this._wo_rec_id = woRecID;
    }

    public String get_task_id(){

        return this._task_id;
    }

    public void set_task_id(String taskID){
        this._task_id = taskID;
    }

    public String get_answer_id_array(){

        return this._answer_id_array;
    }

    public void set_answer_id_array(String answer_id_array){
        this._answer_id_array = answer_id_array;
    }

}
