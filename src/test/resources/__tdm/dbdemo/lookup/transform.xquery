declare namespace db="java:org.talend.transform.runtime.lib.DatabaseSupport";
<items>{
  for $o in /orders/order
  return <item id="{$o/id}">{db:lookup("h2", "select price from prices where id = ?", string($o/id), "integer")}</item>
}</items>
