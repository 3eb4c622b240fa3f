/*
 * Maps each directory object property to an attribute name and to the DIDL names that clients use
 * in filters and search criteria. getByFilterName turns a client-supplied name such as "dc:title"
 * back into a constant, and SearchCriteria.parse relies on it. getFirstPropertyXMLName derives the
 * element or attribute name to write from the first filter name. Three constants, LIVE,
 * ONLINE_DB_IDENTIFIERS and CONTENT_TYPE, have no filter names, so a lookup by name never returns
 * them.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

public enum ClassProperties {

    /**
     * "upnp:class" is the name searches such as (upnp:class = "object.item") resolve to this
     * constant.
     */
    OBJECT_CLASS {
        @Override
        public String getAttributeName() {
            return "objectClass";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:class" };
        }
    },
    /**
     * The "@" prefix marks an attribute, so getFirstPropertyXMLName returns "id" for it.
     */
    ID {
        @Override
        public String getAttributeName() {
            return "id";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "@id" };
        }
    },
    PARENT_ID {
        @Override
        public String getAttributeName() {
            return "parentID";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "@parentID" };
        }
    },
    TITLE {
        @Override
        public String getAttributeName() {
            return "title";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:title" };
        }
    },
    CREATOR {
        @Override
        public String getAttributeName() {
            return "creator";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:creator" };
        }
    },
    GENRE {
        @Override
        public String getAttributeName() {
            return "genre";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:genre" };
        }
    },
    CHILD_COUNT {
        @Override
        public String getAttributeName() {
            return "childCount";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "@childCount" };
        }
    },
    REF_ID {
        @Override
        public String getAttributeName() {
            return "refID";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "@refID" };
        }
    },
    DESCRIPTION {
        @Override
        public String getAttributeName() {
            return "description";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:description" };
        }
    },
    LONG_DESCRIPTION {
        @Override
        public String getAttributeName() {
            return "longDescription";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:longDescription" };
        }
    },
    LANGUAGE {
        @Override
        public String getAttributeName() {
            return "language";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:language" };
        }
    },
    /**
     * The attribute name is plural ("publishers"), while the filter name is the singular
     * "dc:publisher"; ACTOR, DIRECTOR and PRODUCER follow the same pattern.
     */
    PUBLISHER {
        @Override
        public String getAttributeName() {
            return "publishers";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:publisher" };
        }
    },
    ACTOR {
        @Override
        public String getAttributeName() {
            return "actors";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:actor" };
        }
    },
    DIRECTOR {
        @Override
        public String getAttributeName() {
            return "directors";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:director" };
        }
    },
    PRODUCER {
        @Override
        public String getAttributeName() {
            return "producers";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:producer" };
        }
    },
    ARTIST {
        @Override
        public String getAttributeName() {
            return "artist";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:artist" };
        }
    },
    RIGHTS {
        @Override
        public String getAttributeName() {
            return "rights";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:rights" };
        }
    },
    RATING {
        @Override
        public String getAttributeName() {
            return "rating";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:rating" };
        }
    },
    RESTRICTED {
        @Override
        public String getAttributeName() {
            return "restricted";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "@restricted" };
        }
    },
    SEARCHABLE {
        @Override
        public String getAttributeName() {
            return "searchable";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "@searchable" };
        }
    },
    ALBUM {
        @Override
        public String getAttributeName() {
            return "album";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:album" };
        }
    },
    /**
     * "res" has no "@", so the XML name is "res" itself, while the attribute name reaches the URL
     * through a dotted path.
     */
    RESOURCE_URL {
        @Override
        public String getAttributeName() {
            return "resource.generatedURL";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res" };
        }
    },
    /**
     * "res@size" names the size attribute of the res element; getFirstPropertyXMLName strips
     * everything up to the "@" and returns "size".
     */
    RESOURCE_SIZE {
        @Override
        public String getAttributeName() {
            return "resource.size";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@size" };
        }
    },
    /**
     * The attribute path ends in "durationFormatted", while the filter and XML name remain
     * "res@duration" and "duration".
     */
    RESOURCE_DURATION {
        @Override
        public String getAttributeName() {
            return "resource.durationFormatted";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@duration" };
        }
    },
    RESOURCE_BITRATE {
        @Override
        public String getAttributeName() {
            return "resource.bitrate";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@bitrate" };
        }
    },
    RESOURCE_PROTOCOLINFO {
        @Override
        public String getAttributeName() {
            return "resource.protocolInfo";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@protocolInfo" };
        }
    },
    RESOURCE_CHANNELS {
        @Override
        public String getAttributeName() {
            return "resource.nrAudioChannels";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@nrAudioChannels" };
        }
    },
    RESOURCE_SAMPLE_FREQUENCY {
        @Override
        public String getAttributeName() {
            return "resource.sampleFrequency";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@sampleFrequency" };
        }
    },
    RESOURCE_RESOLUTION {
        @Override
        public String getAttributeName() {
            return "resource.resolution";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@resolution" };
        }
    },
    RESOURCE_COLOR_DEPTH {
        @Override
        public String getAttributeName() {
            return "resource.colorDepth";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "res@colorDepth" };
        }
    },
    ORIGINAL_TRACK_NUMBER {
        @Override
        public String getAttributeName() {
            return "originalTrackNumber";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:originalTrackNumber" };
        }
    },
    DATE {
        @Override
        public String getAttributeName() {
            return "date";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "dc:date" };
        }
    },
    /**
     * The path goes through the albumArtURIResource field of DirectoryObject and then its
     * generated URL.
     */
    ALBUM_ART_URI {
        @Override
        public String getAttributeName() {
            return "albumArtURIResource.generatedURL";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:albumArtURI" };
        }
    },
    /**
     * The path goes through the icon field of DirectoryObject.
     */
    ICON {
        @Override
        public String getAttributeName() {
            return "icon.generatedURL";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "upnp:icon" };
        }
    },
    /**
     * This is the only constant with two filter names; getByFilterName finds it by either one, but
     * getFirstPropertyXMLName uses only "sec:CaptionInfoEx", which has no "@" and is returned
     * whole.
     */
    SUBTITLES_URL {
        @Override
        public String getAttributeName() {
            return "subtitlesUrlResource.generatedURL";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "sec:CaptionInfoEx", "res@pv:subtitleFileUri" };
        }
    },
    /**
     * The XML name keeps its "sec:" prefix, so it resolves only where the root declares that
     * namespace, as the Samsung builder does.
     */
    DCM_INFO {
        @Override
        public String getAttributeName() {
            return "dcmInfo";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "sec:dcmInfo" };
        }
    },
    /**
     * "av:mediaClass" depends on the av namespace that the Sony builder declares on the root.
     */
    MEDIA_CLASS {
        @Override
        public String getAttributeName() {
            return "mediaClass";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] { "av:mediaClass" };
        }
    },
    /**
     * The empty filter name list means this constant cannot be selected by name, and
     * getFirstPropertyXMLName must not be called on it because it reads element zero.
     */
    LIVE {
        @Override
        public String getAttributeName() {
            return "live";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] {};
        }
    },
    /**
     * No filter names, so this constant is reachable only directly in code, never through
     * getByFilterName.
     */
    ONLINE_DB_IDENTIFIERS {
        @Override
        public String getAttributeName() {
            return "onlineIdentifiers";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] {};
        }
    },
    /**
     * No filter names, so the same limits as LIVE apply here.
     */
    CONTENT_TYPE {
        @Override
        public String getAttributeName() {
            return "contentType";
        }

        @Override
        public String[] getPropertyFilterNames() {
            return new String[] {};
        }
    };

    /**
     * The returned value is either a plain name such as "title" or a dotted one such as
     * "resource.size". Several match fields declared in DirectoryObject and Container, for example
     * parentID, childCount and mediaClass.
     */
    public abstract String getAttributeName();

    /**
     * Every override builds a new array on each call, so callers may change it without affecting
     * the constant. Order matters, because only element zero feeds getFirstPropertyXMLName.
     */
    public abstract String[] getPropertyFilterNames();

    public String getFirstPropertyXMLName() {
        int attributeSep = getPropertyFilterNames()[0].indexOf("@");
        if (attributeSep > -1) {
            return getPropertyFilterNames()[0].substring(attributeSep + 1);
        } else {
            return getPropertyFilterNames()[0];
        }
    }

    /**
     * The lookup scans constants in declaration order and returns the first case-insensitive
     * match, so "DC:TITLE" finds TITLE. An unknown or null name returns null, which
     * SearchCriteria.parse turns into a RuntimeException.
     */
    public static ClassProperties getByFilterName(String filterName) {
        for (ClassProperties cp : ClassProperties.values()) {
            for (String fn : cp.getPropertyFilterNames()) {
                if (fn.equalsIgnoreCase(filterName)) {
                    return cp;
                }
            }
        }
        return null;
    }
}
