/*
 * Plain holder for a flag word and major and minor numbers, with no behavior.
 */
package norvatec.entity;

public class VersionRioClass
{
    public long Flags;
    public int Major;
    public int Minor;

    public VersionRioClass()
    {
    }
}
