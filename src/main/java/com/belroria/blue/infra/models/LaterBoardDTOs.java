/*
 * Gson request shapes for renaming, creating and deleting board tags, tagging a task, and setting
 * a folder's special data.
 */
package com.belroria.blue.infra.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;

/**
 * The requests of the "later" board (tagged tasks in columns), as the engine takes them.
 */
public class LaterBoardDTOs {

    public static class RenameColumnDTO {
        public String accountId;
        public String tagId;
        public String name;
    }

    public static class DeleteTagDTO {
        public String accountId;
        public String tagId;
    }

    public static class SetTaskTagDTO {
        public String messageId;
        public String tagId;
    }

    public static class CreateTagDTO {
        public String accountId;
        public String name;
    }

    public static class SpecialFolderDataDTO {
        public String defaultTag;

        public SpecialFolderDataDTO(String defaultTag) {
            this.defaultTag = defaultTag;
        }
    }

    public static class SetSpecialFolderDataDTO {
        /**
         * Boxed types, so that null is possible.
         */
        public Long parentFid;
        public JsonElement tags;
        public SpecialFolderDataDTO specialFolderData;

        public SetSpecialFolderDataDTO(Long parentFid, JSONArray tags, SpecialFolderDataDTO specialFolderData) {
            this.parentFid = parentFid;
            // The org.json array is reparsed into a Gson tree through its text, so Gson writes it
            // out as a JSON array rather than as the JSONArray object's own fields. A null array
            // stays null.
            this.tags = tags == null ? null : JsonParser.parseString(tags.toString());
            this.specialFolderData = specialFolderData;
        }
    }
}
