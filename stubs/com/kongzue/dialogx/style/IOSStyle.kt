// Stand-in for DialogX's IOSStyle (not in the served DialogX AAR and not served apart): it hands
// on to the served MaterialStyle, whose static style() IOSStyle.style() reaches too.
package com.kongzue.dialogx.style

class IOSStyle : MaterialStyle()
