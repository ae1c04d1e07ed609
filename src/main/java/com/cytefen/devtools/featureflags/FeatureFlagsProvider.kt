/*
 * Declares an interface with no members, which FeatureFlagsProviderImpl implements.
 */
package com.cytefen.devtools.featureflags

interface FeatureFlagsProvider
