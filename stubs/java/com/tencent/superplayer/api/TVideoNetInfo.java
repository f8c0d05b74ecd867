package com.tencent.superplayer.api;

import java.util.List;

/** Stand-in for the video player library's report of a video's definitions. */
public class TVideoNetInfo {
    private final List<DefinitionInfo> definitions;
    private final DefinitionInfo current;

    TVideoNetInfo(List<DefinitionInfo> definitions, DefinitionInfo current) {
        this.definitions = definitions;
        this.current = current;
    }

    public List<DefinitionInfo> getDefinitionList() { return definitions; }
    public DefinitionInfo getCurrentDefinition() { return current; }

    public static class DefinitionInfo {
        private final String defn;

        DefinitionInfo(String defn) {
            this.defn = defn;
        }

        public String getDefn() { return defn; }
        /** The stand-in shows the definition's own key as its name. */
        public String getDefnName() { return defn; }
    }
}
