package org.zensaria.library.search;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Splits values into lower-cased words without accents. Query terms go through the same analyzer,
 * so a prefix like "amel" finds "Amélie". No stop words are removed, so every title word can be
 * found.
 */
public class ZensariaSearchAnalyzer
  extends Analyzer
{
  private final Version matchVersion;
  
  public ZensariaSearchAnalyzer(Version matchVersion)
  {
    this.matchVersion = matchVersion;
  }
  
  @Override
  protected TokenStreamComponents createComponents(String fieldName, Reader reader)
  {
    StandardTokenizer source = new StandardTokenizer(this.matchVersion, reader);
    TokenStream filter = new StandardFilter(this.matchVersion, source);
    filter = new LowerCaseFilter(this.matchVersion, filter);
    filter = new ASCIIFoldingFilter(filter);
    return new TokenStreamComponents(source, filter);
  }
}
