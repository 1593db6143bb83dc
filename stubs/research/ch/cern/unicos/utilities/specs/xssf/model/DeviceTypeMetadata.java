// Stand-in for the spec library, which no registry serves: only what the xlsx goal calls.
package research.ch.cern.unicos.utilities.specs.xssf.model;

/**
 * What a specs workbook holds about one device type.
 */
public class DeviceTypeMetadata
{
  private final String packageName;

  DeviceTypeMetadata(String packageName)
  {
    this.packageName = packageName;
  }

  /**
   * @return the device type's package, or null where its definition had none.
   */
  public String getPackageName()
  {
    return packageName;
  }
}
