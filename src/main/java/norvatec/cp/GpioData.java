package norvatec.cp;

/**
 * GPIO LED register values sent to and read from the controller by GpioRW.
 */
public class GpioData {
	public byte Data;
	public byte Transition;
}
