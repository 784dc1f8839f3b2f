/*
 * Stand-in for the evdaro framework class com.evdaro.framework.core.common.io.ResourceReader:
 * reads a Spring Resource as Java properties.
 */
package com.evdaro.framework.core.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.core.io.Resource;

public class ResourceReader {

    private final Properties properties = new Properties();

    /**
     * @param ignoreResourceNotFound true: a missing resource gives no values instead of failing
     */
    public ResourceReader(Resource resource, boolean ignoreResourceNotFound) {
        if (!resource.exists()) {
            if (ignoreResourceNotFound) {
                return;
            }
            throw new IllegalArgumentException("Resource not found: " + resource);
        }
        try (InputStream in = resource.getInputStream()) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getParameter(String key) {
        return properties.getProperty(key);
    }
}
