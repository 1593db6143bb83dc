// Stand-in for the spec library, which no registry serves: only what the xlsx goal calls.
package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.util.Map;
import java.util.Set;

/**
 * The device types of a specs workbook, in sheet order.
 */
public class WorkbookMetadata
{
  private final Map<String, DeviceTypeMetadata> deviceTypes;

  WorkbookMetadata(Map<String, DeviceTypeMetadata> deviceTypes)
  {
    this.deviceTypes = deviceTypes;
  }

  public Set<String> getDeviceTypeNames()
  {
    return deviceTypes.keySet();
  }

  public DeviceTypeMetadata getDeviceTypeMetadata(String name)
  {
    return deviceTypes.get(name);
  }
}
