package com.rallerel.mglive.data;

/*{
    "uuid":"cf180480397f4086b1f64b32c7dc89b6", //唯一标识
    "role":1,//1主播，2贵宾，3普通用户
    "name1":"aaaa",  //发送人昵称
    "name2":"bbbb",//接收人昵称，choice为4才有此字段
    "giftId": 87640, //礼物
    "giftPhoto":"...",//礼物图片地址
    "giftName":"玫瑰", //礼物名称
    "giftNum":1,//礼物数量
    "content":"...",//消息
    "grade":1, //用户等级
    "chatType":1//choice取值
}*/

/**
 * 聊天列表
 */
public class ChatDataModel {
    //0系统消息,1用户聊天,2用户送礼,3用户进入，4跑马灯
    public String uuid;//唯一标识
    public int role;//1主播，2贵宾，3普通用户
    public String name1;//发送人昵称
    public String name2;//接收人昵称

    public String giftPhoto;//礼物图片地址
    public String giftName;//礼物名称
    /**
     * Boxed Long, so it can be null, unlike the primitive giftId, which defaults to 0.
     */
    public Long giftNum;//礼物数量
    public long giftId; //礼物id

    public String content;//消息
    public int grade;//用户等级
    /**
     * Holds the choice value, using the codes listed above uuid.
     */
    public int chatType;//Choice取值

}
