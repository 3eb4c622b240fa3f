/*
 * Base class for web resource plugins. Subclasses supply extractItems and extractUrl, and the
 * final public methods run them through PluginExecutionProcessor with a time limit, logging the
 * start and the end. Item listing gets getExtractItemsTimeout seconds, 30 unless overridden. URL
 * extraction for each item always gets 30000 ms, and its result must pass validate.
 */
package org.zensaria.library.online;

import java.net.URL;

import org.zensaria.config.Configuration;

public abstract class WebResourceUrlExtractor extends AbstractUrlExtractor {
    public final WebResourceContainer parseWebResource(final URL resourceUrl, final int maxItemsToRetrieve)
            throws Throwable {
        log("Starting parsing resource: " + resourceUrl);
        PluginExecutionProcessor<WebResourceContainer> execution = new PluginExecutionProcessor() {
            protected WebResourceContainer executePluginMethod() {
                return WebResourceUrlExtractor.this.extractItems(resourceUrl, maxItemsToRetrieve);
            }
        };
        // The timeout is given in seconds and converted to milliseconds, so the default 30 becomes
        // 30000.
        WebResourceContainer result = execution.execute(getExtractItemsTimeout() * 1000);
        return result;
    }

    public final ContentURLContainer extractItemUrl(final WebResourceItem item) throws Throwable {
        log("Starting extraction of url for item: " + item.getTitle());
        PluginExecutionProcessor<ContentURLContainer> execution = new PluginExecutionProcessor() {
            protected ContentURLContainer executePluginMethod() {
                return WebResourceUrlExtractor.this.extractUrl(item,
                        Configuration.getOnlineFeedPreferredQuality());
            }
        };
        ContentURLContainer result = execution.execute(30000);

        // A result that fails validate is turned into null, which callers treat as no URL found.
        boolean valid = validate(result);
        if ((result != null) && (valid)) {
            log("Finished extraction of url: " + result.toString());
            return result;
        }
        log("Finished extraction of url: no result");
        return null;
    }

    protected int getExtractItemsTimeout() {
        return 30;
    }

    protected abstract WebResourceContainer extractItems(URL url, int maxItems);

    protected abstract ContentURLContainer extractUrl(WebResourceItem item,
            PreferredQuality requestedQuality);
}
