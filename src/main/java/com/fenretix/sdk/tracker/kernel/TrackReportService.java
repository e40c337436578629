package com.fenretix.sdk.tracker.kernel;

import com.fenretix.sdk.tracker.base.domain.entity.ReportEntity;
import com.fenretix.volley.oio.Call;
import com.fenretix.volley.oio.http.POST;

import java.util.Map;

/**
 * The wallet server's endpoints for tracked rows.
 */
public interface TrackReportService {

    @POST("/wallet/tracker/report")
    Call<ReportEntity> report(Map<String, Object> params);
}
