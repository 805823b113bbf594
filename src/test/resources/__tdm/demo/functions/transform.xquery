declare namespace rs="java:org.talend.transform.runtime.common.RuntimeSupport";
<items>{
  rs:setVariable("greeting", rs:replaceExecProperties("hello ${who}")),
  for $o in /orders/order
  return <item>{rs:saveOutputValue("/items/item", string($o/name), string($o/id))}</item>,
  <item>{rs:getSavedOutputValue("/items/item", "2")}</item>,
  <item>{rs:saveIterValue("/items/item", ("a", "b"), ("1", "2")), rs:saveIterValue("/items/item", "c", "1")}</item>,
  <item>{rs:getSavedIterValue("/items/item", "2")}</item>,
  <item>{rs:getVariable("greeting")}</item>,
  <item>{rs:getExecProperty("who")}</item>,
  <item>{rs:validateLength(false(), 1, 3, ("/items/item", "1", "2"), "toolong")}</item>,
  <item>{rs:castFailure(("/items/item", "4", "5"), 30, "notadate")}</item>
}</items>
