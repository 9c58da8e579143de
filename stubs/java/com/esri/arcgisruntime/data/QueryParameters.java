// Stand-in for ArcGIS Runtime's QueryParameters (no network, no drawing).
package com.esri.arcgisruntime.data;

public final class QueryParameters {
    private String whereClause;

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }
}
