// Stand-in for NeoForge 21.1, which no registry here serves: only the members the mod and the launcher call.
package net.neoforged.fml;

public interface IExtensionPoint {
}
