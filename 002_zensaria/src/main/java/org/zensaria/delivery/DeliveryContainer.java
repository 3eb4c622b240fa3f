/*
 * Holds the resource info for one delivery and, optionally, a transcoding job listener. The
 * listener stays null when the one-argument constructor is used, and GET time-seek requests read
 * its file-size map.
 */
package org.zensaria.delivery;

import org.zensaria.delivery.resource.transcode.TranscodingJobListener;

public abstract class DeliveryContainer {
    private ResourceInfo resourceInfo;
    private TranscodingJobListener jobListener;

    public DeliveryContainer(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public DeliveryContainer(ResourceInfo resourceInfo, TranscodingJobListener jobListener) {
        this(resourceInfo);
        this.jobListener = jobListener;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public TranscodingJobListener getTranscodingJobListener() {
        return jobListener;
    }
}
