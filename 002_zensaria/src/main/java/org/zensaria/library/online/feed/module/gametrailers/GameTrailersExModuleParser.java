/*
 * Builds a GameTrailersExModule from a feed element by reading the namespaced image and fileType
 * children; a missing child leaves the matching value unset.
 */
package org.zensaria.library.online.feed.module.gametrailers;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.io.ModuleParser;

import org.jdom.Element;
import org.jdom.Namespace;

public class GameTrailersExModuleParser
  implements ModuleParser
{
  private static final Namespace NS = Namespace.getNamespace("http://www.gametrailers.com/rssexplained.php");
  
  public String getNamespaceUri()
  {
    return "http://www.gametrailers.com/rssexplained.php";
  }
  
  public Module parse(Element element)
  {
    GameTrailersExModule module = new GameTrailersExModuleImpl();
    Element fileType = element.getChild("fileType", NS);
    Element image = element.getChild("image", NS);
    if (image != null)
    {
      module.setThumbnailUrl(image.getTextTrim());
    }
    if (fileType != null)
    {
      // fileSize is looked up without a namespace, unlike fileType and image.
      Element fileSize = fileType.getChild("fileSize");
      if (fileSize != null) {
        // The trimmed text must be a decimal integer; new Long throws NumberFormatException
        // otherwise.
        module.setFileSize(new Long(fileSize.getTextTrim()));
      }
    }
    return module;
  }
}
