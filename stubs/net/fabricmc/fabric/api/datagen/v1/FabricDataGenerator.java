// Stand-in of the host: Fabric API's data generator. It holds the packs that entrypoints create;
// no provider can be added to this stand-in's packs, so running it generates nothing.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Host part: the packs created so far. */
    public List<Pack> getPacks() {
        return packs;
    }

    public static class Pack {}
}
