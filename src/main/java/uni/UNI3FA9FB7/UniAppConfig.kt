/*
 * Supplies fixed name, app id, version and compile-version values for the framework's AppConfig.
 */
package uni.UNI3FA9FB7

import io.dcloud.uniapp.appframe.AppConfig

open class UniAppConfig : AppConfig {
    override var name: String = "昔枫音乐盒"
    override var appid: String = "__UNI__3FA9FB7"
    override var versionName: String = "1.0.0"
    override var versionCode: String = "100"
    override var uniCompileVersion: String = "3.98"

    constructor()

}
