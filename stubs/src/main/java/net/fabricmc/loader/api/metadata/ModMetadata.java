// Stand-in for Fabric Loader's ModMetadata: the id, name and entrypoints of a mod, as its
// fabric.mod.json gives them.
package net.fabricmc.loader.api.metadata;

import java.util.List;
import java.util.Map;

public class ModMetadata {
    private String id;
    private String name;
    /**
     * Only string entries parse; fabric.mod.json also allows adapter objects.
     */
    private Map<String, List<String>> entrypoints = Map.of();

    public ModMetadata() {}

    public ModMetadata(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /**
     * A mod without a name goes by its id.
     */
    public String getName() {
        return name != null ? name : id;
    }

    /**
     * The class names of this side's entrypoints ("server" or "client").
     */
    public List<String> getEntrypoints(String side) {
        return entrypoints.getOrDefault(side, List.of());
    }
}
