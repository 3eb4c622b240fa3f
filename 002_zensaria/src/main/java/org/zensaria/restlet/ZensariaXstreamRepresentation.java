/*
 * Reads and writes REST payloads as XML through XStream. Each XStream instance gets a type
 * whitelist, element aliases for the UI and content-directory representation classes, and
 * per-field converters for id collections. XstreamRepresentation obtains its serializer from
 * createXstream, so these settings apply both to writing objects and to parsing incoming bodies.
 * The reported media type and character set are fixed to XML and UTF-8 regardless of constructor
 * arguments.
 */
package org.zensaria.restlet;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.mapper.ClassAliasingMapper;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.representation.BrowsingCategory;
import org.zensaria.ui.representation.ConsoleSettingsRepresentation;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.DeliveryRepresentation;
import org.zensaria.ui.representation.LibraryStatusRepresentation;
import org.zensaria.ui.representation.LicenseRepresentation;
import org.zensaria.ui.representation.MetadataRepresentation;
import org.zensaria.ui.representation.OnlinePlugin;
import org.zensaria.ui.representation.OnlinePluginsRepresentation;
import org.zensaria.ui.representation.OnlineRepositoriesBackupRepresentation;
import org.zensaria.ui.representation.OnlineRepository;
import org.zensaria.ui.representation.OnlineRepositoryBackup;
import org.zensaria.ui.representation.PresentationRepresentation;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.RemoteAccessRepresentation;
import org.zensaria.ui.representation.RendererRepresentation;
import org.zensaria.ui.representation.RepositoryRepresentation;
import org.zensaria.ui.representation.ServiceStatusRepresentation;
import org.zensaria.ui.representation.SharedFolder;
import org.zensaria.ui.representation.StatusRepresentation;
import org.zensaria.ui.representation.SubtitlesRepresentation;
import org.zensaria.ui.representation.TranscodingRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.BrowseContentDirectoryRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.CategorySearchResultsRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.ContentURLRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.DirectoryObjectRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.OnlineIdentifierRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.SearchResultRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.SearchResultsRepresentation;

/**
 * ZensariaXstreamRepresentation allows Zensaria to customise the xml schema
 * 
 */
public class ZensariaXstreamRepresentation<T> extends XstreamRepresentation<T> {

	/**
	 * Wraps an object that is to be written as XML.
	 */
	public ZensariaXstreamRepresentation(T object) {
		super(object);
	}

	/**
	 * Whatever media type is passed here, getMediaType below still reports application/xml.
	 */
	public ZensariaXstreamRepresentation(MediaType mediaType, T object) {
		super(mediaType, object);
	}

	/**
	 * Wraps a received body so it can be parsed into an object with the same XStream setup.
	 */
	public ZensariaXstreamRepresentation(Representation representation) {
		super(representation);
	}

	/**
	 * The media type is fixed, so the content is declared as XML even when the status service
	 * passes a null or non-XML type.
	 */
	@Override
	public MediaType getMediaType() {
		return MediaType.APPLICATION_XML;
	}

	@Override
	protected XStream createXstream(MediaType mediaType) {
		XStream xs = super.createXstream(mediaType);

		// NONE first clears any permissions granted earlier, so only the types allowed in the
		// following lines can be deserialised; any other class named in incoming XML is rejected.
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.addPermission(ArrayTypePermission.ARRAYS);
		// Strings need their own entry, since the wildcards below cover only java.util and
		// org.zensaria classes.
		xs.allowTypes(new Class[] { String.class });
		// "java.util.*" matches classes directly in java.util only, while "org.zensaria.**" also
		// covers all its subpackages.
		xs.allowTypesByWildcard(new String[] { "java.util.*", "org.zensaria.**" });

		// Aliases set the element names used for these classes both when writing and when reading;
		// without them XStream would use fully qualified class names as element names.
		xs.alias("serviceStatus", ServiceStatusRepresentation.class);
		xs.alias("action", ActionRepresentation.class);
		xs.alias("application", ApplicationRepresentation.class);
		xs.alias("license", LicenseRepresentation.class);
		xs.alias("libraryStatus", LibraryStatusRepresentation.class);
		xs.alias("metadata", MetadataRepresentation.class);
		xs.alias("refdata", ReferenceDataRepresentation.class);
		xs.alias("repository", RepositoryRepresentation.class);
		xs.alias("result", ResultRepresentation.class);
		xs.alias("status", StatusRepresentation.class);
		xs.alias("delivery", DeliveryRepresentation.class);
		xs.alias("transcoding", TranscodingRepresentation.class);
		xs.alias("subtitles", SubtitlesRepresentation.class);
		xs.alias("renderer", RendererRepresentation.class);
		xs.alias("presentation", PresentationRepresentation.class);
		xs.alias("consoleSettings", ConsoleSettingsRepresentation.class);
		xs.alias("remoteAccess", RemoteAccessRepresentation.class);
		xs.alias("plugins", OnlinePluginsRepresentation.class);
		xs.alias("onlineRepositoriesBackup", OnlineRepositoriesBackupRepresentation.class);
		xs.alias("item", DataValue.class);
		xs.alias("sharedFolder", SharedFolder.class);
		xs.alias("fileType", MediaFileType.class);
		xs.alias("browsingCategory", BrowsingCategory.class);
		xs.alias("onlineRepository", OnlineRepository.class);
		xs.alias("onlinePlugin", OnlinePlugin.class);
		xs.alias("backupItem", OnlineRepositoryBackup.class);
		xs.alias("contentDirectory", BrowseContentDirectoryRepresentation.class);
		xs.alias("searchResults", SearchResultsRepresentation.class);
		xs.alias("category", CategorySearchResultsRepresentation.class);
		xs.alias("object", DirectoryObjectRepresentation.class);
		// Both classes are written as object. When reading, an element name resolves to a single
		// class, so this later alias makes object elements parse as SearchResultRepresentation.
		xs.alias("object", SearchResultRepresentation.class);
		xs.alias("contentUrl", ContentURLRepresentation.class);
		xs.alias("identifier", OnlineIdentifierRepresentation.class);

		// This separate mapper wraps XStream's own mapper, so the id alias for Long applies only
		// to converters built from it, and Long keeps its default name everywhere else.
		ClassAliasingMapper mapper = new ClassAliasingMapper(xs.getMapper());
		mapper.addClassAlias("id", Long.class);
		// For example, an accessGroupIds collection holding 3 and 7 is written as
		// <id>3</id><id>7</id> inside the field's element, and id elements there read back as Long
		// values.
		xs.registerLocalConverter(SharedFolder.class, "accessGroupIds", new CollectionConverter(mapper));
		xs.registerLocalConverter(OnlineRepository.class, "accessGroupIds", new CollectionConverter(mapper));
		xs.registerLocalConverter(OnlineRepositoryBackup.class, "accessGroupIds", new CollectionConverter(mapper));
		return xs;
	}

	/**
	 * The reported character set is always UTF-8.
	 */
	@Override
	public CharacterSet getCharacterSet() {
		return CharacterSet.UTF_8;
	}
}
