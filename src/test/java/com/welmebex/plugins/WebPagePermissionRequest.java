package com.welmebex.plugins;

import android.net.Uri;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A page's request for device resources, as the WebView hands it over: it keeps each answer given to it. */
public final class WebPagePermissionRequest extends PermissionRequest {
    private final String[] resources;
    /** The resources of each grant, or an empty list for a deny. */
    public final List<List<String>> answers = new ArrayList<>();

    public WebPagePermissionRequest(String... resources) {
        this.resources = resources;
    }

    @Override
    public Uri getOrigin() {
        return Uri.parse("https://example.test");
    }

    @Override
    public String[] getResources() {
        return resources.clone();
    }

    @Override
    public void grant(String[] granted) {
        answers.add(Arrays.asList(granted));
    }

    @Override
    public void deny() {
        answers.add(Collections.emptyList());
    }
}
