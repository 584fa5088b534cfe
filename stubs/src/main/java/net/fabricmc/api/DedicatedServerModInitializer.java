// Stand-in for Fabric Loader's DedicatedServerModInitializer: a mod's "server" entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
