/*
 * Renders FreeMarker templates from the classpath into strings. A single Configuration is built
 * once in the static initializer and shared by every call. applyTemplate fills a named template
 * with the given data model and returns the text, or null when rendering fails.
 */
package org.zensaria.upnp.protocol;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper used for Freemarker template processing
 * 
 */
public class TemplateApplicator {
    private static final Logger log = LoggerFactory.getLogger(TemplateApplicator.class);

    private static Configuration cfg;

    static {
        cfg = new Configuration();

        try {
            // Templates load relative to the classpath root, so names are full resource paths such
            // as those in Templates.
            cfg.setClassForTemplateLoading(TemplateApplicator.class, "/");
            cfg.setObjectWrapper(new DefaultObjectWrapper());
            cfg.setOutputEncoding("UTF-8");
            cfg.setURLEscapingCharset(null);
        } catch (Exception e) {
            log.error("Cannot initialize Freemarker engine", e);
        }
    }

    /**
     * Transform the specified template with the data model
     * 
     * @param templateName
     *            Name of the template to transform
     * @param parameters
     *            Values used in the transformation
     * @return Resulting text string
     */
    public static String applyTemplate(String templateName, Map<String, Object> parameters) {
        try {
            Template temp = cfg.getTemplate(templateName);
            Writer out = new StringWriter();
            temp.process(parameters, out);
            out.flush();
            return out.toString();
        } catch (IOException e) {
            log.error(String.format("Cannot find template %s", new Object[] { templateName }), e);
            // Both a missing template and a processing error give null, so callers must handle a
            // null message.
            return null;
        } catch (TemplateException e) {
            log.error(String.format("Error processing template %s: %s", new Object[] { templateName, e.getMessage() }), e);
        }
        return null;
    }
}
