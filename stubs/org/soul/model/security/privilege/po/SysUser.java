// Stand-in for the org.soul framework's SysUser (not served by any registry): a field type only.
package org.soul.model.security.privilege.po;

public class SysUser {
}
