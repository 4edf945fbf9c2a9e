// Stand-in for Tinker (Bugly's hot-patch loader, not served by any registry): the base that the served
// Bugly AAR's TinkerApplicationLike extends. No patch is ever loaded here.
package com.tencent.tinker.entry;

public abstract class ApplicationLike {
}
