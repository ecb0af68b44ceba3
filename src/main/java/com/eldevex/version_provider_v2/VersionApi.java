/*
 * Retrofit endpoints for the app-version list, sorted by version descending, and for the
 * launcher's application list.
 */
package com.eldevex.version_provider_v2;

import dto.ApplicationListDto;
import model.PagedResponse;
import model.VersionDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface VersionApi {

    /**
     * A statuses list adds one status query parameter per element.
     */
    @GET("/api/app_versions?sort=version,desc")
    Call<PagedResponse<VersionDto>> getVersions(@Query("version_from") String versionFrom,
                                     @Query("app_type") String appType,
                                     @Query("status") List<String> statuses);

    @GET("/api/golauncher/v2?code=YOUR_ACCESS_CODE")
    Call<ApplicationListDto> getApplicationList();
}
