/*
 * Stand-in for the Wearable NodeApi (see Wearable): the one connected node is this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    public static class GetConnectedNodesResult {
        public List<Node> getNodes() {
            return Collections.singletonList(new Node());
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult());
    }
}
