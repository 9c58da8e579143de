// Stand-in for ArcGIS Runtime's LocatorTask (no network, no drawing): loading completes at once, and
// it geocodes on the small address list below (the streets of the back-end stand-in's data file, each
// with its point in WGS 84) instead of asking a geocode service.
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.loadable.LoadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocatorTask {
    // premise, city, state, postal code, longitude, latitude
    private static final String[][] ADDRESSES = {
            {"120 Main St", "Springfield", "IL", "62701", "-89.6440", "39.8010"},
            {"150 Main St", "Springfield", "IL", "62701", "-89.6452", "39.8001"},
            {"45 Elm St", "Springfield", "IL", "62702", "-89.6398", "39.7931"},
            {"300 Walnut St", "Springfield", "IL", "62701", "-89.6380", "39.7990"},
            {"12 Market St", "Springfield", "IL", "62701", "-89.6410", "39.8021"},
            {"88 River Rd", "Springfield", "IL", "62702", "-89.6520", "39.7975"},
            {"8 Birch Ln", "Springfield", "IL", "62702", "-89.6412", "39.7944"},
            {"9 Cedar Ct", "Springfield", "IL", "62702", "-89.6425", "39.7960"},
    };
    private static final SpatialReference WGS84 = SpatialReference.create(4326);

    private final LocatorInfo locatorInfo = new LocatorInfo(true);

    /**
     * The URI is ignored here; ArcGIS Runtime's LocatorTask loads its locator from it.
     */
    public LocatorTask(String uri) {
    }

    public LocatorInfo getLocatorInfo() {
        return locatorInfo;
    }

    public ListenableFuture<List<GeocodeResult>> geocodeAsync(String searchText, GeocodeParameters parameters) {
        List<GeocodeResult> results = new ArrayList<>();
        for (String[] address : matching(searchText)) {
            if (parameters.maxResults > 0 && results.size() == parameters.maxResults) {
                break;
            }
            results.add(result(address, parameters.outputSpatialReference));
        }
        return new DoneFuture<>(results, null);
    }

    public ListenableFuture<List<GeocodeResult>> geocodeAsync(SuggestResult suggestResult, GeocodeParameters parameters) {
        return geocodeAsync(suggestResult.getLabel(), parameters);
    }

    // The nearest address to the location.
    public ListenableFuture<List<GeocodeResult>> reverseGeocodeAsync(Point location, ReverseGeocodeParameters parameters) {
        if (location == null) {
            return new DoneFuture<>(new ArrayList<>(), null);
        }
        Point point = (Point) GeometryEngine.project(location, WGS84);
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] address : ADDRESSES) {
            double dx = (Double.parseDouble(address[4]) - point.getX()) * Math.cos(Math.toRadians(point.getY()));
            double dy = Double.parseDouble(address[5]) - point.getY();
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = address;
            }
        }
        return new DoneFuture<>(Collections.singletonList(result(nearest, parameters.outputSpatialReference)), null);
    }

    public ListenableFuture<List<SuggestResult>> suggestAsync(String searchText, SuggestParameters parameters) {
        List<SuggestResult> results = new ArrayList<>();
        for (String[] address : matching(searchText)) {
            results.add(new SuggestResult(label(address)));
        }
        return new DoneFuture<>(results, null);
    }

    public void addDoneLoadingListener(Runnable listener) {
        listener.run();
    }

    /**
     * Always LOADED in this stub, even before loadAsync; in ArcGIS Runtime the status starts as
     * NOT_LOADED.
     */
    public LoadStatus getLoadStatus() {
        return LoadStatus.LOADED;
    }

    /**
     * Does nothing here; in ArcGIS Runtime this starts loading the locator.
     */
    public void loadAsync() {
    }

    public void retryLoadAsync() {
    }

    // Addresses whose label holds every word of the text, ignoring case and commas.
    private static List<String[]> matching(String text) {
        List<String[]> found = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.US).replace(",", " ").trim().split("\\s+");
        if (words[0].isEmpty()) {
            return found;
        }
        for (String[] address : ADDRESSES) {
            String label = label(address).toLowerCase(Locale.US);
            boolean all = true;
            for (String word : words) {
                all &= label.contains(word);
            }
            if (all) {
                found.add(address);
            }
        }
        return found;
    }

    private static String label(String[] address) {
        return address[0] + ", " + address[1] + ", " + address[2] + ", " + address[3];
    }

    // The address's point and a small extent around it, in the requested spatial reference.
    private static GeocodeResult result(String[] address, SpatialReference outputSpatialReference) {
        SpatialReference out = outputSpatialReference == null ? WGS84 : outputSpatialReference;
        double x = Double.parseDouble(address[4]), y = Double.parseDouble(address[5]);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("Match_addr", label(address));
        Envelope extent = new Envelope((Point) GeometryEngine.project(new Point(x - 0.002, y - 0.002, WGS84), out),
                (Point) GeometryEngine.project(new Point(x + 0.002, y + 0.002, WGS84), out));
        return new GeocodeResult(label(address), (Point) GeometryEngine.project(new Point(x, y, WGS84), out), extent, attributes);
    }
}
