/*
 * Runs VersionApi calls synchronously and unwraps them. A 2xx response returns its body, or the
 * page's items for versions, and any other status throws an HttpError with the status code and
 * message. An IOException becomes NetworkException.
 */
package com.eldevex.version_provider_v2;

import dto.ApplicationListDto;
import errors.HttpError;
import errors.NetworkException;
import model.PagedResponse;
import model.VersionDto;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public final class VersionProvider {

    public final VersionApi versionApi;

    public VersionProvider(
          VersionApi versionApi) {
        this.versionApi = versionApi;
    }

    public final ApplicationListDto getApplicationList() {
        try {
            try {
                // execute runs on the calling thread and blocks until the response or an
                // IOException arrives.
                retrofit2.Response<ApplicationListDto> response = versionApi.getApplicationList().execute();
                if (response.isSuccessful()) {
                    return response.body();
                }

                Response raw = response.raw();
                HttpError error = toHttpError(raw);
                throw error;

            } catch (IOException e) {
                throw NetworkException.fromIOException(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final List<VersionDto> getVersions(String versionFrom, String appType, List<String> statuses) {
        try {
            try {
                retrofit2.Response<PagedResponse<VersionDto>> response = versionApi.getVersions(versionFrom, appType, statuses).execute();
                if (response.isSuccessful()) {
                    return response.body().getItems();
                }

                Response raw = response.raw();
                HttpError error = toHttpError(raw);
                throw error;
            } catch (IOException e) {
                throw NetworkException.fromIOException(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Example: a 404 response with reason Not Found gives statusCode 404 and statusMessage "Not
     * Found"; over HTTP/2, OkHttp reports an empty message.
     */
    private HttpError toHttpError(Response raw) {
        String message = raw.message();
        HttpError error = new HttpError();
        error.statusCode = raw.code();
        error.statusMessage = message;
        return error;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable leaves unchanged.
        throw (T) thrown;
    }
}
