/*
 * A standalone online item backed by one URL, cacheable, whose id comes from its own repository
 * id.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;

import org.zensaria.library.online.OnlineItemId;

/**
 * Single URL online item
 */
public class SingleURLItem extends OnlineItem implements OnlineCachable, Serializable {
    private static final long serialVersionUID = -5502211279053449413L;
    private Long repositoryId;

    public SingleURLItem(Long repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    protected OnlineItemId generateId() {
        // Fixed order 1; e.g. repository id 7 gives OnlineItemId(7, 1).
        return new OnlineItemId(repositoryId, 1);
    }
}
