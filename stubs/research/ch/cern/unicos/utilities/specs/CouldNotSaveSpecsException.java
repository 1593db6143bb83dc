// Stand-in for the spec library, which no registry serves: only what the xlsx goal calls.
package research.ch.cern.unicos.utilities.specs;

/**
 * Thrown when the specs workbook cannot be generated or saved.
 */
public class CouldNotSaveSpecsException extends Exception
{
  private static final long serialVersionUID = 1L;

  public CouldNotSaveSpecsException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
