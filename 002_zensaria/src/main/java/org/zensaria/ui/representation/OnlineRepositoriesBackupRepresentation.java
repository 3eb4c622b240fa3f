/*
 * Holds a list of repository backups; the getter returns the live list, so callers add items
 * through it.
 */
package org.zensaria.ui.representation;

import java.util.ArrayList;
import java.util.List;

public class OnlineRepositoriesBackupRepresentation {
    private List<OnlineRepositoryBackup> items = new ArrayList<OnlineRepositoryBackup>();

    public List<OnlineRepositoryBackup> getItems() {
        return items;
    }

}
