package org.zensaria.library.online.feed.module.itunes;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.io.ModuleParser;
import com.sun.syndication.io.impl.DateParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;

/**
 * Reads the iTunes RSS elements (im:name, im:artist, im:image, im:releaseDate, im:duration) of a
 * feed entry.
 */
public class ITunesRssModuleParser implements ModuleParser {
    private static final Namespace NS = Namespace.getNamespace(ITunesRssModule.URI);

    public String getNamespaceUri() {
        return ITunesRssModule.URI;
    }

    public Module parse(Element element) {
        ITunesRssModule module = new ITunesRssModuleImpl();
        module.setName(element.getChildTextTrim("name", NS));
        module.setArtist(element.getChildTextTrim("artist", NS));

        for (Object child : element.getChildren("image", NS)) {
            Element image = (Element) child;
            try {
                // The height attribute is optional; a non-numeric one is left out.
                module.getImages().add(new Image(new URL(image.getTextTrim()), null, NumberUtils.stringToInt(image.getAttributeValue("height"))));
            } catch (MalformedURLException e) {
                // an image without a valid URL is skipped
            }
        }

        String releaseDate = element.getChildTextTrim("releaseDate", NS);
        if (ObjectValidator.isNotEmpty(releaseDate)) {
            // ISO-8601 text; null when it cannot be parsed
            module.setReleaseDate(DateParser.parseW3CDateTime(releaseDate));
        }

        // The duration (in ms) is either a direct child or nested in a link element.
        String duration = element.getChildTextTrim("duration", NS);
        if (duration == null) {
            for (Object child : (List<?>) element.getChildren()) {
                Element link = (Element) child;
                if ("link".equals(link.getName()) && (link.getChild("duration", NS) != null)) {
                    duration = link.getChildTextTrim("duration", NS);
                    break;
                }
            }
        }
        module.setDuration(NumberUtils.stringToInt(duration));
        return module;
    }
}
