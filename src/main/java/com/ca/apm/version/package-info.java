/**
 * Exports this package from its OSGi bundle at package version 1.0.0, marked as a provider type.
 */
@Export
@Version("1.0.0")
@ProviderType
package com.ca.apm.version;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.ProviderType;
import org.osgi.annotation.versioning.Version;
