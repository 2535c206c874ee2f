/*
 * Stand-in for the Wearable DataApi (see Wearable): a put item goes to every running listener.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

    public static class GetFdForAssetResult {
        private final Asset asset;

        GetFdForAssetResult(Asset asset) {
            this.asset = asset;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(asset.data);
        }
    }

    /**
     * Ignores the client and returns nothing, unlike the library's putDataItem, which takes a
     * PutDataRequest and returns a PendingResult.
     */
    public void putDataItem(GoogleApiClient client, DataItem item) {
        WearableListenerService.deliver(new DataEventBuffer(new DataEvent(item)));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset));
    }
}
