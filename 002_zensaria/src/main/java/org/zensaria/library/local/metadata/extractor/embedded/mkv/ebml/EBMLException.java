/*
 * Checked exception that carries only a message, passed to Exception's constructor.
 */
package org.zensaria.library.local.metadata.extractor.embedded.mkv.ebml;

public class EBMLException
    extends Exception
{
    private static final long serialVersionUID = -732497187330032689L;

    public EBMLException ( String msg )
    {
        super ( msg );
    }
}
