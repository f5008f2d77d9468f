/*
 * Holds the fields of one media content item (name, path, description, size, duration,
 * availability, preview link, extension, parent id) as a Serializable value that callers read
 * through getters. The constructor sets every field except type, and no method here changes a
 * field afterwards.
 */
package com.telteno.mobile.backend.fsio;

import java.io.Serializable;

public final class ContentMedia2 implements Serializable {

    private Long id;



    private final Long parentId;
    private ContentType type;
    private Boolean available;
    private String description;
    private String extension;
    private String name;
    private Integer size;
    private String path;
    private String previewUrl;
    private Double duration;



    /**
     * Arguments come in a different order from the field declarations, with name before path and
     * parentId last, so callers must follow this signature. Every value is stored as given, nulls
     * included.
     */
    public ContentMedia2(Long id, String name, String path, String description, Integer size, Double duration, Boolean available, String previewUrl, String extension, Long parentId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.description = description;
        this.size = size;
        this.duration = duration;
        this.available = available;
        this.previewUrl = previewUrl;
        this.extension = extension;
        this.parentId = parentId;
    }

    public String getPath() {

        return path;
    }

    public String getName() {

        return name;
    }

    public String getDescription() {

        return description;
    }

    public String getPreviewUrl() {

        return previewUrl;
    }

    public Boolean isAvailable() {
        return available;
    }

    public Double getDuration() {
        return duration;
    }

    public Integer getSize() {

        return size;
    }

    public Long getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }

    public ContentType getType() {
        return type;
    }
}
