/*
 * Holds one map layer: an ArcGIS FeatureLayer together with the code, display name, service URL
 * and selected flag that describe it. Each of the three constructors fills the same five core
 * fields and then a different optional group: the second adds a ServiceFeatureTable and a search
 * key field, and the third adds a unique key field and a prefix. Any optional field a constructor
 * skips stays null until its setter is called. The getters and setters only read and write these
 * fields and do no checks.
 */
package com.quaremex.v1306.gis;

import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.layers.FeatureLayer;

public class GISLayer {
	FeatureLayer fGISLayer;
	ServiceFeatureTable serviceFeatureTable;
	String code = null;
	String name = null;
	boolean selected = false;
	String URL = null;
	String UniqueKeyField = null;
	String Prefix = null;
	String search_key_field;

	/**
	 * Leaves serviceFeatureTable, search_key_field, UniqueKeyField and Prefix null.
	 */
	public GISLayer(String code, String name, String URL, boolean selected, FeatureLayer fGISLayer) {
		this.code = code;
		this.name = name;
		this.selected = selected;
		this.URL = URL;
		this.fGISLayer = fGISLayer;
	}

	/**
	 * Use this form when the layer is searched through its feature table; UniqueKeyField and
	 * Prefix stay null.
	 */
	public GISLayer(String code, String name, String URL, boolean selected, FeatureLayer fGISLayer, ServiceFeatureTable serviceFeatureTable, String search_key_field) {
		this.code = code;
		this.name = name;
		this.selected = selected;
		this.URL = URL;
		this.fGISLayer = fGISLayer;
		this.serviceFeatureTable = serviceFeatureTable;
		this.search_key_field = search_key_field;
	}

	/**
	 * Use this form when the layer needs a key field and prefix; serviceFeatureTable and
	 * search_key_field stay null.
	 */
	public GISLayer(String code, String name, String URL, boolean selected, FeatureLayer fGISLayer,
					String uniqueKeyField, String prefix) {
		this.code = code;
		this.name = name;
		this.selected = selected;
		this.URL = URL;
		this.fGISLayer = fGISLayer;
		this.UniqueKeyField = uniqueKeyField;
		this.Prefix = prefix;
	}

	public ServiceFeatureTable getServiceFeatureTable() {
		return this.serviceFeatureTable;
	}

	public void setServiceFeatureTable(ServiceFeatureTable serviceFeatureTable) {
		this.serviceFeatureTable = serviceFeatureTable;
	}

	public String getSearch_key_field() {
		return this.search_key_field;
	}

	public void setSearch_key_field(String search_key_field) {
		this.search_key_field = search_key_field;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public FeatureLayer getFeatureLayer() {
		return this.fGISLayer;
	}

	public void setFeatureLayer(FeatureLayer fGISLayer) {
		this.fGISLayer = fGISLayer;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

	/**
	 * Writes UniqueKeyField, the same field the third constructor sets, so getKeyField returns
	 * whichever of the two ran last.
	 */
	public void setKeyField(String s) {
		UniqueKeyField = s;
	}

	public String getKeyField() {
		return UniqueKeyField;
	}

	public void setPrefix(String s) {
		Prefix = s;
	}

	public String getPrefix() {
		return Prefix;
	}
}
