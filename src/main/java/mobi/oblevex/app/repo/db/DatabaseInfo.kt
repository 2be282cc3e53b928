/*
 * Runtime-retained injection qualifier for telling apart bindings marked with it.
 */
package mobi.oblevex.app.repo.db

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DatabaseInfo
