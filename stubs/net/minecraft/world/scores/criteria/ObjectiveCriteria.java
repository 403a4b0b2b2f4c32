// Stand-in for Minecraft's net.minecraft.world.scores.criteria.ObjectiveCriteria: what an objective counts (dummy here).
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy", false);
    public static final ObjectiveCriteria TRIGGER = new ObjectiveCriteria("trigger", false);
    private final String name;
    private final boolean readOnly;

    public ObjectiveCriteria(String name, boolean readOnly) {
        this.name = name;
        this.readOnly = readOnly;
    }

    public String getName() { return name; }

    public boolean isReadOnly() { return readOnly; }

    /**
     * Always INTEGER here; Minecraft gives each criterion its own, such as HEARTS for health.
     */
    public RenderType getDefaultRenderType() { return RenderType.INTEGER; }

    public enum RenderType { INTEGER, HEARTS }
}
