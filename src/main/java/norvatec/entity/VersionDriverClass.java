package norvatec.entity;

/**
 * Plain field holder for the miniport driver version; every field stays zero until a caller sets it.
 */
public class VersionDriverClass
{
    public int Major;
    public int Minor;

    public VersionDriverClass()
    {
    }
}
