declare namespace rs="java:org.talend.transform.runtime.common.RuntimeSupport";
(: false(): XML to the data format, true(): the data format to XML :)
let $big := rs:convertDataToBinary(false(), 12, 210, "/items/item", "258"),
    $little := rs:convertDataToBinary(false(), 12, 211, "/items/item", "258")
return
<items>
  <item>{rs:convertDataDate(false(), 31, 103, -1, -1, "/items/item", "2024-01-31")}</item>
  <item>{rs:convertDataDate(true(), 31, 103, -1, -1, "/items/item", "20240131")}</item>
  <item>{rs:convertDataDate(false(), 31, 105, -1, -1, "/items/item", "2024-01-31")}</item>
  <item>{rs:convertDataDate(true(), 31, 105, -1, -1, "/items/item", "310124")}</item>
  <item>{rs:convertDataDate(false(), 30, 403, -1, -1, "/items/item", "2024-01-31T10:15:30")}</item>
  <item>{rs:convertDataDate(true(), 30, 403, -1, -1, "/items/item", "20240131101530")}</item>
  <item>{xs:hexBinary($big)}</item>
  <item>{xs:hexBinary($little)}</item>
  <item>{rs:convertDataFromBinary(true(), 12, 210, "/items/item", $big)}</item>
  <item>{rs:convertDataFromBinary(true(), 12, 211, "/items/item", $little)}</item>
  <item>{rs:convertDataDate(true(), 31, 103, -1, -1, "/items/item", "20241332")}</item>
  <item>after</item>
</items>
