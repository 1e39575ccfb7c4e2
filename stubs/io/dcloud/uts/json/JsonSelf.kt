// Stand-in for the host runtime's script library: a value that gives its own JSON form.
package io.dcloud.uts.json

interface JsonSelf {
    fun toJSON(): Any?
}
