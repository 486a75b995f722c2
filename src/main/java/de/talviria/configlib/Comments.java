package de.talviria.configlib;

import de.talviria.configlib.annotation.Comment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link Comment} lines of a configuration class, by field name.
 */
public final class Comments {
    private final Map<String, List<String>> comments;

    private Comments(Map<String, List<String>> comments) {
        this.comments = comments;
    }

    /**
     * Reads the comments of the fields declared by the given class.
     *
     * @param cls the configuration class
     * @return the comments of its fields
     */
    public static Comments ofClass(Class<?> cls) {
        Map<String, List<String>> comments = new LinkedHashMap<>();
        for (Field field : cls.getDeclaredFields()) {
            Comment comment = field.getAnnotation(Comment.class);
            if (comment != null) {
                comments.put(field.getName(), Arrays.asList(comment.value()));
            }
        }
        return new Comments(comments);
    }

    /**
     * Returns the comment lines by field name.
     *
     * @return the comment lines by field name
     */
    public Map<String, List<String>> getComments() {
        return comments;
    }
}
