/*
 * Three outcomes of a runtime permission lookup: granted, denied, not found.
 */
package com.bravivio.sxdr.runtimepermissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
