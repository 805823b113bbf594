declare namespace rs="java:org.talend.transform.runtime.common.RuntimeSupport";
<items>{
  for $o in /orders/order
  return <item id="{$o/id}">{rs:trimString(string($o/name))}</item>
}</items>
